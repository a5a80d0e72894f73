/*
 * Turns marked passages in the text of two TextViews into coloured, clickable links. The marks are
 * pipe runs of different lengths placed around each passage, and each passage gets its own link. A
 * LinkMovementMethod is set so the links respond to taps.
 */
package com.ixtevex.Pollenwarner.diary;

import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

@EFragment(R.layout.fragment_diary_impressum)
public class ImpressumFragment extends Fragment {
    @ViewById(R.id.textView1)
    TextView mTextView1;
    @ViewById(R.id.textView2)
    TextView mTextView2;

    @AfterViews
    void initView() {
	CharSequence text = mTextView1.getText();
	
	text = setSpanBetweenTokens(text,
		"||",
		new URLSpan("http://www.agency.example"),
		new ForegroundColorSpan(0xFF062560));	
	MovementMethod m = mTextView1.getMovementMethod();
	// A LinkMovementMethod is set only if one is not already present, since taps on a URLSpan do
	// nothing without it.
	if ((m == null) || !(m instanceof LinkMovementMethod)) {
	    mTextView1.setMovementMethod(LinkMovementMethod.getInstance());
	}
	mTextView1.setText(text);

	text = mTextView2.getText();
	
	// Tokens are handled from longest to shortest because each shorter run is contained in the
	// longer ones; handling "||" first would match inside a "||||||" pair.
	text = setSpanBetweenTokens(text,
		"||||||",
		new URLSpan("tel:+490000000001"),
		new ForegroundColorSpan(0xFF062560));	
	
	text = setSpanBetweenTokens(text,
		"|||||",
		new URLSpan("tel:+490000000002"),
		new ForegroundColorSpan(0xFF062560));
	
	text = setSpanBetweenTokens(text,
		"||||",
		new URLSpan("mailto:contact@publisher.example"),
		new ForegroundColorSpan(0xFF062560));	
	
	text = setSpanBetweenTokens(text,
		"|||",
		new URLSpan("tel:+490000000003"),
		new ForegroundColorSpan(0xFF062560));	

	text = setSpanBetweenTokens(text,
		"||",
		new URLSpan("tel:+490000000004"),
		new ForegroundColorSpan(0xFF062560));
	
	m = mTextView2.getMovementMethod();
	if ((m == null) || !(m instanceof LinkMovementMethod)) {
	    mTextView2.setMovementMethod(LinkMovementMethod.getInstance());
	}
	mTextView2.setText(text);
    }

	/**
	 * Spans only the first pair of the token per call. If either the opening or the closing token
	 * is missing, the text is returned unchanged. Example: "a||b||c" with "||" gives start 3 and
	 * end 4, so "b" is spanned; deleting 4 to 6 and then 1 to 3 leaves "abc" with the span on "b".
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle...cs) {
	// Start and end refer to the points where the span will apply
	int tokenLen = token.length();
	int start = text.toString().indexOf(token) + tokenLen;
	int end = text.toString().indexOf(token, start);

	if (start > -1 && end > -1) {
	    // Copy the spannable string to a mutable spannable string
	    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	    for (CharacterStyle c : cs)
		    ssb.setSpan(c, start, end, 0);

	    // Delete the tokens before and after the span
	    ssb.delete(end, end+tokenLen);
	    ssb.delete(start-tokenLen, start);
	    text = ssb;
	}

	return text;
	}
}
