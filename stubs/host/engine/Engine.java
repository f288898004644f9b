/*
 * Part of the stand-in for the native game engine libgbox3 (S1), which is not rebuilt here: the
 * shadows in this package hand every call that reaches the engine to record(), which prints it and
 * keeps it in one list that runs and tests read.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				sb.append(i > 0 ? ", " : "");
				if (a instanceof byte[]) {
					sb.append("byte[").append(((byte[]) a).length).append(']');
				} else if (a instanceof float[]) {
					sb.append(Arrays.toString((float[]) a));
				} else if (a instanceof int[]) {
					sb.append(Arrays.toString((int[]) a));
				} else {
					sb.append(a);
				}
			}
			return sb.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	public static void record(String name, Object... args) {
		Call c = new Call(name, args);
		System.out.println("engine: " + c);
		synchronized (calls) {
			calls.add(c);
		}
	}

	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls with that name, oldest first. */
	public static List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call c : calls()) {
			if (c.name.equals(name)) {
				found.add(c);
			}
		}
		return found;
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}
}
