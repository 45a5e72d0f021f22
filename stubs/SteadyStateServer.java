// Stand-in for the outside Markov-chain analysis server that the steady-state analysis sends its model
// to. Each connection carries one model (read until the client shuts its output): the server builds
// the reachable states of the model, solves the steady state of its continuous-time Markov chain
// and answers every \performance measure in the reply layout Steady.parseResults reads.
// Run: java stubs/SteadyStateServer.java PORT
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SteadyStateServer
{
	static final int MAX_STATES = 100000;

	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Steady-state server listening on port " + args[0]);
		while (true)
		{
			try (Socket s = server.accept())
			{
				String model = new String(s.getInputStream().readAllBytes());
				String reply;
				try
				{
					reply = new SteadyStateServer(model).solve();
				}
				catch (RuntimeException e)
				{
					reply = "Error: the model could not be solved (" + e + ")\n";
				}
				System.out.print(reply);
				s.getOutputStream().write(reply.getBytes());
			}
			catch (IOException e)
			{
				System.out.println("Connection failed: " + e.getMessage());
			}
		}
	}

	/** A \command and the contents of the {...} groups that follow it. */
	static class Cmd
	{
		String name;
		List<String> args = new ArrayList<>();
	}

	/** An expression over the state vector, compiled once and evaluated per state. */
	interface Ex
	{
		double v(int[] s);
	}

	List<String> vars = new ArrayList<>();
	int[] initial;
	List<String> tNames = new ArrayList<>();
	List<Ex> conds = new ArrayList<>();
	List<int[]> targets = new ArrayList<>();	// per transition: the variables its action sets
	List<Ex[]> actions = new ArrayList<>();		// and the expressions it sets them to
	List<Double> values = new ArrayList<>();	// rate or weight
	List<Boolean> immediate = new ArrayList<>();
	List<Cmd> measures = new ArrayList<>();

	SteadyStateServer(String text)
	{
		for (Cmd top : commands(text))
		{
			if (top.name.equals("performance"))
				measures = commands(top.args.get(0));
			if (!top.name.equals("model"))
				continue;
			for (Cmd c : commands(top.args.get(0)))
			{
				if (c.name.equals("statevector"))
					for (Cmd t : commands(c.args.get(0)))
						for (String v : t.args.get(1).split(","))
							vars.add(v.trim());
				if (c.name.equals("initial"))
				{
					initial = new int[vars.size()];
					for (String st : statements(c.args.get(0)))
						initial[var(st.substring(0, st.indexOf('=')).trim())] = (int) compile(st.substring(st.indexOf('=') + 1)).v(initial);
				}
				if (c.name.equals("transition"))
				{
					tNames.add(c.args.get(0).trim());
					for (Cmd b : commands(c.args.get(1)))
					{
						if (b.name.equals("condition"))
							conds.add(compile(b.args.get(0)));
						if (b.name.equals("rate") || b.name.equals("weight"))
						{
							values.add(Double.parseDouble(b.args.get(0).trim()));
							immediate.add(b.name.equals("weight"));
						}
						if (b.name.equals("action"))
						{
							List<String> sts = statements(b.args.get(0));
							int[] to = new int[sts.size()];
							Ex[] ex = new Ex[sts.size()];
							for (int i = 0; i < to.length; i++)
							{
								String st = sts.get(i);
								String lhs = st.substring(0, st.indexOf('=')).trim();
								to[i] = var(lhs.substring(lhs.indexOf("->") + 2).trim());
								ex[i] = compile(st.substring(st.indexOf('=') + 1));
							}
							targets.add(to);
							actions.add(ex);
						}
					}
				}
			}
		}
		if (initial == null)
			throw new IllegalArgumentException("no \\model with an \\initial marking");
	}

	int var(String name)
	{
		int i = vars.indexOf(name);
		if (i == -1)
			throw new IllegalArgumentException("unknown variable " + name);
		return i;
	}

	static List<String> statements(String body)
	{
		List<String> l = new ArrayList<>();
		for (String st : body.split(";"))
			if (!st.trim().isEmpty())
				l.add(st.trim());
		return l;
	}

	/** The commands of one level; text between them (and nested commands) is not looked at here. */
	static List<Cmd> commands(String s)
	{
		List<Cmd> l = new ArrayList<>();
		int i = 0;
		while ((i = s.indexOf('\\', i)) != -1)
		{
			Cmd c = new Cmd();
			int j = ++i;
			while (j < s.length() && Character.isLetter(s.charAt(j)))
				j++;
			c.name = s.substring(i, j);
			while (true)
			{
				int k = j;
				while (k < s.length() && Character.isWhitespace(s.charAt(k)))
					k++;
				if (k == s.length() || s.charAt(k) != '{')
					break;
				int depth = 0, e = k;
				do
				{
					if (s.charAt(e) == '{')
						depth++;
					else if (s.charAt(e) == '}')
						depth--;
					e++;
				}
				while (depth > 0);
				c.args.add(s.substring(k + 1, e - 1));
				j = e;
			}
			l.add(c);
			i = j;
		}
		return l;
	}

	// ---- expressions: C-like, with ?:, ||, &&, comparisons, + - * /, ! and unary minus ----

	static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(\\.\\d*)?([eE][-+]?\\d+)?|[A-Za-z_]\\w*|==|!=|<=|>=|&&|\\|\\||[-+*/()<>!?:])");
	List<String> toks;
	int pos;

	Ex compile(String text)
	{
		toks = new ArrayList<>();
		Matcher m = TOKEN.matcher(text);
		int at = 0;
		while (m.find() && m.start() == at)
		{
			toks.add(m.group(1));
			at = m.end();
		}
		if (!text.substring(at).trim().isEmpty())
			throw new IllegalArgumentException("cannot read expression " + text.trim());
		pos = 0;
		Ex e = choice();
		if (pos != toks.size())
			throw new IllegalArgumentException("cannot read expression " + text.trim());
		return e;
	}

	boolean take(String t)
	{
		if (pos < toks.size() && toks.get(pos).equals(t))
		{
			pos++;
			return true;
		}
		return false;
	}

	Ex choice()
	{
		Ex c = or();
		if (!take("?"))
			return c;
		Ex a = choice();
		if (!take(":"))
			throw new IllegalArgumentException("':' expected");
		Ex b = choice();
		return s -> c.v(s) != 0 ? a.v(s) : b.v(s);
	}

	Ex or()
	{
		Ex l = and();
		while (take("||"))
		{
			Ex a = l, b = and();
			l = s -> a.v(s) != 0 || b.v(s) != 0 ? 1 : 0;
		}
		return l;
	}

	Ex and()
	{
		Ex l = compare();
		while (take("&&"))
		{
			Ex a = l, b = compare();
			l = s -> a.v(s) != 0 && b.v(s) != 0 ? 1 : 0;
		}
		return l;
	}

	Ex compare()
	{
		Ex l = sum();
		while (pos < toks.size() && Arrays.asList("==", "!=", "<", ">", "<=", ">=").contains(toks.get(pos)))
		{
			String op = toks.get(pos++);
			Ex a = l, b = sum();
			switch (op)
			{
			case "==": l = s -> a.v(s) == b.v(s) ? 1 : 0; break;
			case "!=": l = s -> a.v(s) != b.v(s) ? 1 : 0; break;
			case "<": l = s -> a.v(s) < b.v(s) ? 1 : 0; break;
			case ">": l = s -> a.v(s) > b.v(s) ? 1 : 0; break;
			case "<=": l = s -> a.v(s) <= b.v(s) ? 1 : 0; break;
			default: l = s -> a.v(s) >= b.v(s) ? 1 : 0;
			}
		}
		return l;
	}

	Ex sum()
	{
		Ex l = product();
		while (pos < toks.size() && (toks.get(pos).equals("+") || toks.get(pos).equals("-")))
		{
			boolean plus = toks.get(pos++).equals("+");
			Ex a = l, b = product();
			l = plus ? s -> a.v(s) + b.v(s) : s -> a.v(s) - b.v(s);
		}
		return l;
	}

	Ex product()
	{
		Ex l = unary();
		while (pos < toks.size() && (toks.get(pos).equals("*") || toks.get(pos).equals("/")))
		{
			boolean times = toks.get(pos++).equals("*");
			Ex a = l, b = unary();
			l = times ? s -> a.v(s) * b.v(s) : s -> a.v(s) / b.v(s);
		}
		return l;
	}

	Ex unary()
	{
		if (take("!"))
		{
			Ex a = unary();
			return s -> a.v(s) == 0 ? 1 : 0;
		}
		if (take("-"))
		{
			Ex a = unary();
			return s -> -a.v(s);
		}
		if (take("("))
		{
			Ex a = choice();
			if (!take(")"))
				throw new IllegalArgumentException("')' expected");
			return a;
		}
		if (pos == toks.size())
			throw new IllegalArgumentException("expression ends too soon");
		String t = toks.get(pos++);
		if (Character.isDigit(t.charAt(0)))
		{
			double d = Double.parseDouble(t);
			return s -> d;
		}
		int i = var(t);
		return s -> s[i];
	}

	// ---- state space and solution ----

	List<int[]> states = new ArrayList<>();
	Map<String, Integer> index = new HashMap<>();

	int state(int[] s, List<Integer> queue)
	{
		String key = Arrays.toString(s);
		Integer i = index.get(key);
		if (i == null)
		{
			i = states.size();
			index.put(key, i);
			states.add(s);
			queue.add(i);
		}
		return i;
	}

	String solve()
	{
		// Explore: a state where an immediate (\weight) transition is enabled is vanishing and only
		// those fire, each with its share of the enabled weights; elsewhere the \rate ones fire.
		List<Integer> queue = new ArrayList<>();
		List<int[]> succ = new ArrayList<>(), fired = new ArrayList<>();
		List<double[]> amount = new ArrayList<>();
		List<Boolean> vanishing = new ArrayList<>();
		state(initial, queue);
		for (int q = 0; q < queue.size(); q++)
		{
			if (states.size() > MAX_STATES)
				return "Error: the model has more than " + MAX_STATES + " states; no measures computed\n";
			int[] s = states.get(queue.get(q));
			boolean van = false;
			for (int t = 0; t < tNames.size(); t++)
				van |= immediate.get(t) && conds.get(t).v(s) != 0;
			List<Integer> ts = new ArrayList<>();
			double total = 0;
			for (int t = 0; t < tNames.size(); t++)
				if (immediate.get(t) == van && conds.get(t).v(s) != 0)
				{
					ts.add(t);
					total += values.get(t);
				}
			int[] to = new int[ts.size()], by = new int[ts.size()];
			double[] a = new double[ts.size()];
			for (int k = 0; k < ts.size(); k++)
			{
				int t = ts.get(k);
				int[] next = s.clone();
				for (int x = 0; x < targets.get(t).length; x++)
					next[targets.get(t)[x]] = (int) actions.get(t)[x].v(s);
				to[k] = state(next, queue);
				by[k] = t;
				a[k] = van ? values.get(t) / total : values.get(t);
			}
			succ.add(to);
			fired.add(by);
			amount.add(a);
			vanishing.add(van);
		}
		int n = states.size();

		// Tangible states get the numbers 0..T-1.
		int[] tan = new int[n];
		int T = 0;
		for (int i = 0; i < n; i++)
			tan[i] = vanishing.get(i) ? -1 : T++;

		// Where each vanishing state ends up among the tangible ones; repeated passes settle
		// chains (and loops) of vanishing states.
		List<Map<Integer, Double>> exits = new ArrayList<>();
		for (int i = 0; i < n; i++)
			exits.add(new HashMap<>());
		for (int pass = 0; pass < 10000; pass++)
		{
			double change = 0;
			for (int i = n - 1; i >= 0; i--)
				if (vanishing.get(i))
				{
					Map<Integer, Double> m = reach(succ.get(i), amount.get(i), tan, exits);
					change += Math.abs(total(m) - total(exits.get(i)));
					exits.set(i, m);
				}
			if (change < 1e-15)
				break;
		}

		// The chain over tangible states: rates out of each state to the others.
		List<Map<Integer, Double>> rates = new ArrayList<>();
		double[] out = new double[T];
		double max = 0;
		for (int i = 0; i < n; i++)
			if (!vanishing.get(i))
			{
				Map<Integer, Double> m = reach(succ.get(i), amount.get(i), tan, exits);
				m.remove(tan[i]);
				rates.add(m);
				out[tan[i]] = total(m);
				max = Math.max(max, out[tan[i]]);
			}

		// Power iteration of the uniformized chain from the initial distribution, so a chain with
		// several final classes still gives the long-run probabilities of this start.
		double[] pi = new double[T];
		if (tan[0] != -1)
			pi[tan[0]] = 1;
		else
			for (Map.Entry<Integer, Double> e : exits.get(0).entrySet())
				pi[e.getKey()] = e.getValue();
		double lambda = max == 0 ? 1 : max * 1.1;
		long end = System.currentTimeMillis() + 30000;
		for (int it = 0; it < 1000000 && System.currentTimeMillis() < end; it++)
		{
			double[] next = new double[T];
			for (int i = 0; i < T; i++)
			{
				next[i] += pi[i] * (1 - out[i] / lambda);
				for (Map.Entry<Integer, Double> e : rates.get(i).entrySet())
					next[e.getKey()] += pi[i] * e.getValue() / lambda;
			}
			double change = 0;
			for (int i = 0; i < T; i++)
				change = Math.max(change, Math.abs(next[i] - pi[i]));
			pi = next;
			if (change < 1e-15)
				break;
		}

		StringBuilder r = new StringBuilder();
		r.append("Tangible states: " + T + ", vanishing states: " + (n - T) + "\n");
		for (Cmd m : measures)
		{
			Map<String, String> body = new HashMap<>();
			for (Cmd b : commands(m.args.get(1)))
				body.put(b.name, b.args.isEmpty() ? "" : b.args.get(0).trim());
			if (m.name.equals("statemeasure"))
			{
				r.append("State Measure '" + m.args.get(0).trim() + "'\n");
				Ex ex = compile(body.get("expression"));
				String estimators = body.get("estimator");
				double mean = 0, square = 0;
				TreeMap<Double, Double> dist = new TreeMap<>();
				for (int i = 0; i < n; i++)
					if (!vanishing.get(i))
					{
						double v = ex.v(states.get(i)), p = pi[tan[i]];
						mean += p * v;
						square += p * v * v;
						dist.merge(v, p, Double::sum);
					}
				if (estimators.contains("mean"))
					r.append(String.format(Locale.ROOT, "  mean          %e\n", mean));
				if (estimators.contains("variance"))
					r.append(String.format(Locale.ROOT, "  variance      %e\n", square - mean * mean));
				if (estimators.contains("distribution"))
				{
					// Every row holds an "e" (the exponent) and the table ends with an empty line:
					// parseResults copies rows up to the first line without one.
					r.append("  distribution\n");
					for (Map.Entry<Double, Double> e : dist.entrySet())
					{
						double v = e.getKey();
						String value = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
						r.append(String.format(Locale.ROOT, "  P(%s = %s)  %e\n", body.get("expression"), value, e.getValue()));
					}
					r.append("\n");
				}
			}
			if (m.name.equals("countmeasure"))
			{
				// Throughput: the rate of the transition summed over the tangible states where it
				// fires, weighted by their probability (the model counts only \rate transitions).
				int t = tNames.indexOf(body.get("transition"));
				double thr = 0;
				for (int i = 0; i < n; i++)
					if (!vanishing.get(i))
						for (int k = 0; k < fired.get(i).length; k++)
							if (fired.get(i)[k] == t)
								thr += pi[tan[i]] * amount.get(i)[k];
				r.append("Count Measure '" + m.args.get(0).trim() + "'\n");
				r.append(String.format(Locale.ROOT, "  mean          %e\n", thr));
			}
		}
		return r.toString();
	}

	/** The tangible states reached from a state through its successors, vanishing ones resolved. */
	static Map<Integer, Double> reach(int[] to, double[] a, int[] tan, List<Map<Integer, Double>> exits)
	{
		Map<Integer, Double> m = new HashMap<>();
		for (int k = 0; k < to.length; k++)
			if (tan[to[k]] != -1)
				m.merge(tan[to[k]], a[k], Double::sum);
			else
				for (Map.Entry<Integer, Double> e : exits.get(to[k]).entrySet())
					m.merge(e.getKey(), a[k] * e.getValue(), Double::sum);
		return m;
	}

	static double total(Map<Integer, Double> m)
	{
		double t = 0;
		for (double v : m.values())
			t += v;
		return t;
	}
}
