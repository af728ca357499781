/*
 * Builds one nondeterministic automaton from many expressions with a recursive-descent Parser.
 * alternatives calls sequence, sequence calls repeat, repeat calls atom, and atom calls literal
 * or, for a group, alternatives again. Each level returns a start and end state joined by empty
 * edges, and every state comes from newState on the shared states list. add hangs each fragment
 * off state 0, so all expressions are added before compiling.
 */
package flipboard.regex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import flipboard.util.Log;

/**
 * A set of regular expressions, each with the token it gives, matched together by a
 * {@link RegexScanner}. The expressions are built into one automaton starting at states.get(0);
 * the user of the pattern compiles it into a deterministic one and sets compiled. The syntax:
 * characters, "." any character, "\" escapes, [...] and [^...] character classes with ranges,
 * ( ) groups, | alternatives and the repeats *, + and ?.
 */
public final class RegexPattern {

    /** An expression and its token. */
    public static final class Entry {
        public final String source;
        public final int action;

        Entry(String source, int action) {
            this.source = source;
            this.action = action;
        }
    }

    /**
     * Only read and written outside this class; add does not reset it.
     */
    public boolean compiled;
    /**
     * A state's position in this list equals its index, because newState numbers each state by the
     * list size before adding it.
     */
    public ArrayList<RegexState> states = new ArrayList<>();
    public final List<Entry> patterns = new ArrayList<>();

    public RegexPattern() {
        // Makes state 0, the common start that add links every expression to.
        newState();
    }

    public RegexState newState() {
        RegexState state = new RegexState(states.size());
        states.add(state);
        return state;
    }

    /** Adds an expression; an earlier expression wins over a later one that matches as much. */
    public void add(String source, int action) {
        patterns.add(new Entry(source, action));
        Parser parser = new Parser(source);
        RegexState[] fragment = parser.alternatives();
        // Parsing stops only at the end or at a ')' with no group open; for "a)b", pos stops at 1
        // and this throws.
        if (parser.pos != source.length()) {
            throw new IllegalArgumentException("unexpected ')' at " + parser.pos + " in " + source);
        }
        RegexState accept = newState();
        // Actions here are 1-based so that 0 can mean not accepting: the third add gives action 3,
        // and the scanner reads patterns.get(2) for its token.
        accept.action = patterns.size();
        fragment[1].addEmpty(accept);
        states.get(0).addEmpty(fragment[0]);
    }

    public void dump(String label) {
        StringBuilder sb = new StringBuilder();
        for (RegexState state : states) {
            state.dump(sb);
        }
        Log.main.debug("%s:\n%s", label, sb);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Entry entry : patterns) {
            sb.append(sb.length() > 0 ? " " : "").append(entry.source).append("=").append(entry.action);
        }
        return sb.toString();
    }

    /** Builds the states of an expression; each fragment is its first and last state. */
    private final class Parser {
        final String source;
        int pos;

        Parser(String source) {
            this.source = source;
        }

        RegexState[] alternatives() {
            RegexState[] fragment = sequence();
            // Folds left: "a|b|c" first joins a and b under a new start and end, then joins that
            // with c.
            while (pos < source.length() && source.charAt(pos) == '|') {
                pos++;
                RegexState[] other = sequence();
                RegexState start = newState();
                RegexState end = newState();
                start.addEmpty(fragment[0]);
                start.addEmpty(other[0]);
                fragment[1].addEmpty(end);
                other[1].addEmpty(end);
                fragment = new RegexState[] {start, end};
            }
            return fragment;
        }

        RegexState[] sequence() {
            RegexState start = newState();
            RegexState end = start;
            // An empty run, as in "a|" or "()", returns start as its own end, so that branch
            // matches the empty string.
            while (pos < source.length() && source.charAt(pos) != '|' && source.charAt(pos) != ')') {
                RegexState[] item = repeat();
                end.addEmpty(item[0]);
                end = item[1];
            }
            return new RegexState[] {start, end};
        }

        RegexState[] repeat() {
            RegexState[] item = atom();
            // '*' gets both the skip edge and the loop edge, '+' only the loop, '?' only the skip;
            // stacked operators such as "a*?" wrap the item again.
            while (pos < source.length() && "*+?".indexOf(source.charAt(pos)) >= 0) {
                char op = source.charAt(pos++);
                RegexState start = newState();
                RegexState end = newState();
                start.addEmpty(item[0]);
                item[1].addEmpty(end);
                if (op != '+') {
                    start.addEmpty(end);
                }
                if (op != '?') {
                    item[1].addEmpty(item[0]);
                }
                item = new RegexState[] {start, end};
            }
            return item;
        }

        RegexState[] atom() {
            char c = source.charAt(pos++);
            if (c == '(') {
                RegexState[] group = alternatives();
                if (pos >= source.length() || source.charAt(pos) != ')') {
                    throw new IllegalArgumentException("missing ')' in " + source);
                }
                pos++;
                return group;
            }
            BitSet chars = new BitSet();
            boolean negated = false;
            if (c == '[') {
                // '^' negates only right after '['.
                if (pos < source.length() && source.charAt(pos) == '^') {
                    negated = true;
                    pos++;
                }
                while (pos < source.length() && source.charAt(pos) != ']') {
                    char from = literal();
                    char to = from;
                    // A '-' forms a range unless ']' follows it: "[a-c]" sets a to c, while "[a-]"
                    // sets 'a' and then '-'.
                    if (pos + 1 < source.length() && source.charAt(pos) == '-' && source.charAt(pos + 1) != ']') {
                        pos++;
                        to = literal();
                    }
                    // The end index is exclusive, hence to + 1; a reversed range such as "[c-a]"
                    // makes BitSet.set throw IndexOutOfBoundsException.
                    chars.set(from, to + 1);
                }
                if (pos >= source.length()) {
                    throw new IllegalArgumentException("missing ']' in " + source);
                }
                pos++;
            } else if (c == '.') {
                // An empty negated set matches every character.
                negated = true;
            } else {
                // Steps back so literal can handle an escape; any other character, even a leading
                // '*', stands for itself.
                pos--;
                chars.set(literal());
            }
            RegexState start = newState();
            RegexState end = newState();
            start.addEdge(chars, negated, end);
            return new RegexState[] {start, end};
        }

        char literal() {
            char c = source.charAt(pos++);
            // A backslash at the very end is kept as a backslash.
            if (c == '\\' && pos < source.length()) {
                c = source.charAt(pos++);
            }
            return c;
        }
    }
}
