package flipboard.regex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import android.util.SparseArray;

/**
 * A state of a {@link RegexPattern}. While the pattern is being built it is a state of the
 * nondeterministic automaton (character edges and empty edges); the compiler turns these into
 * deterministic states, each standing for a set of the former (nfaStates), with one transition per
 * character and a default transition for the characters not named.
 */
public final class RegexState {

    /** An edge on a set of characters, or on every character outside it when negated. */
    static final class Edge {
        final BitSet chars;
        final boolean negated;
        final RegexState target;

        Edge(BitSet chars, boolean negated, RegexState target) {
            this.chars = chars;
            this.negated = negated;
            this.target = target;
        }

        boolean matches(int c) {
            return chars.get(c) != negated;
        }
    }

    final int index;
    /** 0 for none, else 1 + the index of the pattern that this state accepts. */
    public int action;
    /** The automaton states this one stands for while the pattern is compiled. */
    public BitSet nfaStates;

    final List<Edge> edges = new ArrayList<>();
    final List<RegexState> empty = new ArrayList<>();
    private final SparseArray<RegexState> transitions = new SparseArray<>();
    private RegexState defaultTarget;
    private BitSet defaultExcluded;

    RegexState(int index) {
        this.index = index;
    }

    void addEdge(BitSet chars, boolean negated, RegexState target) {
        edges.add(new Edge(chars, negated, target));
    }

    void addEmpty(RegexState target) {
        empty.add(target);
    }

    /** Sets the states reached from this one through empty edges, this one included. */
    public void collectStartStates(BitSet states) {
        if (states.get(index)) {
            return;
        }
        states.set(index);
        for (RegexState target : empty) {
            target.collectStartStates(states);
        }
    }

    /** A state that reads a character or accepts; the others only lead on. */
    public boolean isSignificant() {
        return action != 0 || !edges.isEmpty();
    }

    /** Adds the characters this state reads to chars, and those its negated edges leave out to excluded. */
    public void collectTransitionChars(BitSet chars, BitSet excluded) {
        for (Edge edge : edges) {
            if (edge.negated) {
                excluded.or(edge.chars);
            } else {
                chars.or(edge.chars);
            }
        }
    }

    /** Adds the states reached by reading c. */
    public void addTargets(int c, BitSet targets) {
        for (Edge edge : edges) {
            if (edge.matches(c)) {
                targets.or(edge.target.nfaStates);
            }
        }
    }

    /** Adds the states reached by reading a character that no edge names. */
    public void addDefaultTargets(BitSet targets) {
        for (Edge edge : edges) {
            if (edge.negated) {
                targets.or(edge.target.nfaStates);
            }
        }
    }

    public void addTransition(RegexState target, int c) {
        transitions.put(c, target);
    }

    /** The transition for every character outside excluded. */
    public void addDefaultTransition(RegexState target, BitSet excluded) {
        defaultTarget = target;
        defaultExcluded = excluded;
    }

    /** The state reached by reading c, or null. */
    public RegexState getTransition(int c) {
        RegexState target = transitions.get(c);
        if (target == null && defaultTarget != null && !defaultExcluded.get(c)) {
            target = defaultTarget;
        }
        return target;
    }

    void dump(StringBuilder sb) {
        sb.append("state ").append(index).append(" action ").append(action);
        for (int i = 0; i < transitions.size(); i++) {
            sb.append(" '").append((char) transitions.keyAt(i)).append("'->").append(transitions.valueAt(i).index);
        }
        if (defaultTarget != null) {
            sb.append(" default->").append(defaultTarget.index);
        }
        for (Edge edge : edges) {
            sb.append(edge.negated ? " [^" : " [").append(edge.chars).append("]->").append(edge.target.index);
        }
        for (RegexState target : empty) {
            sb.append(" e->").append(target.index);
        }
        sb.append('\n');
    }
}
