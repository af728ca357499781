package flipboard.regex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import flipboard.toolbox.Format;

/**
 * Splits a text into tokens with the compiled pattern on top of patternStack: each call to next
 * takes the longest piece of text from the current position that an expression matches (the
 * earlier expression when two match as much), and sets token to that expression's token and text
 * to the piece; at the end of the text token is -1.
 */
public final class RegexScanner {
    public final Deque<RegexPattern> patternStack = new ArrayDeque<>();
    public int token;
    public CharSequence text;

    private final CharSequence input;
    private int pos;

    public RegexScanner(CharSequence input) {
        this.input = input;
    }

    public void next() throws IOException {
        if (pos >= input.length()) {
            token = -1;
            text = "";
            return;
        }
        RegexPattern pattern = patternStack.peek();
        RegexState state = pattern.states.get(0);
        int action = 0;
        int end = pos;
        for (int i = pos; i < input.length(); i++) {
            state = state.getTransition(input.charAt(i));
            if (state == null) {
                break;
            }
            if (state.action != 0) {
                action = state.action;
                end = i + 1;
            }
        }
        if (action == 0) {
            throw new IllegalStateException(Format.format("no expression of %s matches at %d", pattern, pos));
        }
        text = input.subSequence(pos, end);
        pos = end;
        token = pattern.patterns.get(action - 1).action;
    }
}
