package metaMorphic;

import ca.ART_Cons_MR;

import constraint.CA_Constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.chocosolver.solver.Solver;
import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.variables.IntVar;

/**
 * Metamorphic relations on the model of a CA_Constraint. A relation ties a follow-up row, the
 * variables of that model, to a source row, a second array of variables on the same model with
 * the same domains. Each relation is an array of parts that stay unposted between calls.
 */
public class MetaRelation {

	/**
	 * Milliseconds that one genCandidateOnes call may spend in the solver.
	 */
	public static final long TIME_LIMIT = 1000;
	public List<Constraint[]> MR = new ArrayList<Constraint[]>();
	private CA_Constraint cons;
	private IntVar[] sourceVars;

	public MetaRelation(CA_Constraint cons) {
		this.cons = cons;
		this.sourceVars = new IntVar[cons.vars.length];
		for (int i = 0; i < sourceVars.length; i++) {
			sourceVars[i] = cons.model.intVar("S_" + i, cons.vars[i].getLB(), cons.vars[i].getUB());
		}
	}

	public void addMR(Constraint[] relation) {
		MR.add(relation);
	}

	//follow[id1] op1 source[id2] op2 value
	public Constraint addMrPart_1(int id1, String op1, int id2, String op2, int value) {
		return unposted(cons.model.arithm(cons.vars[id1], op1, sourceVars[id2], op2, value));
	}

	//source[id] op value
	public Constraint addMrPart_forSourceValue(int id, String op, int value) {
		return unposted(cons.model.arithm(sourceVars[id], op, value));
	}

	//follow[id] op value
	public Constraint addMrPart_forFollowValue(int id, String op, int value) {
		return unposted(cons.model.arithm(cons.vars[id], op, value));
	}

	// ignore() keeps Choco from warning at each solve that this unposted part is free.
	private Constraint unposted(Constraint part) {
		part.ignore();
		return part;
	}

	/**
	 * The follow-up row of the first solution, or null where the source has none.
	 */
	public int[] genOne(int[] source, Constraint[] relation) {
		List<int[]> follows = solve(source, relation, 1);
		return follows.isEmpty() ? null : follows.get(0);
	}

	/**
	 * ART_Cons_MR.CANNUM follow-up rows drawn at random, repeats allowed. Exactly one of
	 * solve_result[1] (rows returned), [2] (TIME_LIMIT ran out first) and [3] (no follow-up) is
	 * raised; null is returned in the last two cases.
	 */
	public List<int[]> genCandidateOnes(int[] source, Constraint[] relation, Integer[] solve_result) {
		Solver solver = cons.model.getSolver();
		solver.setSearch(Search.randomSearch(cons.model.retrieveIntVars(true), new Random().nextLong()));
		solver.setRestartOnSolutions();
		solver.limitTime(TIME_LIMIT);
		List<int[]> follows = solve(source, relation, ART_Cons_MR.CANNUM);
		if (follows == null) {
			solve_result[2]++;
		} else if (follows.isEmpty()) {
			solve_result[3]++;
			follows = null;
		} else {
			solve_result[1]++;
		}
		return follows;
	}

	/**
	 * Up to count follow-up rows of the source under the relation, or null where a stop criterion
	 * ended the search first. The model and its solver are left as they began.
	 */
	private List<int[]> solve(int[] source, Constraint[] relation, int count) {
		Constraint[] fixed = new Constraint[source.length];
		for (int i = 0; i < source.length; i++) {
			fixed[i] = cons.model.arithm(sourceVars[i], "=", source[i]);
		}
		cons.postCons(fixed);
		cons.postCons(relation);
		Solver solver = cons.model.getSolver();
		List<int[]> follows = new ArrayList<int[]>();
		while (follows.size() < count && solver.solve()) {
			int[] follow = new int[cons.vars.length];
			for (int i = 0; i < follow.length; i++) {
				follow[i] = cons.vars[i].getValue();
			}
			follows.add(follow);
		}
		if (follows.size() < count && solver.isStopCriterionMet()) {
			follows = null;
		}
		// hardReset also drops the search and time limit set by genCandidateOnes; the restarts
		// are cleared apart.
		solver.hardReset();
		solver.clearRestarter();
		cons.unPostCons(relation);
		cons.unPostCons(fixed);
		return follows;
	}
}
