/*
 * Wraps a Choco model that has one integer variable per parameter, with domain 0 to param[i]-1,
 * built by init; init must run before any other method. The addConstraint variants post permanent
 * arithmetic and reified rules onto that shared model. A tuple is turned into equality
 * constraints, posted, solved for satisfiability and then unposted, so only the permanent rules
 * stay between checks. dealConstraint stores every unsatisfiable tuple in forbids, which
 * isValidPart(Tuple) then checks without calling the solver.
 */
package constraint;

import ca.ART;

import com.fc.tuple.DealTupleOfIndex;
import com.fc.tuple.Tuple;

import interaction.DataCenter;

import java.util.ArrayList;
import java.util.List;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solver;
import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;

public class CA_Constraint {
	public DataCenter dataCenter;
	public DealTupleOfIndex DOI;

    public IntVar[] vars;
	public Model model;
	public List<Tuple> forbids;

	public  int[] getSolution(Model model, int[] param, int[] source){
	    int[]  follow = new int[source.length];
		//processing param into IntVar[]
		int n = param.length;
		IntVar[] vars = new IntVar[n];
		for (int i = 0; i < n; i++) {
			vars[i] = model.intVar("Q_" + i, 0, param[i] - 1);
		}
		return follow;
	}

	/**
	 * Builds a new model each time, so rules added before a repeated call are lost; forbids is
	 * also reset to empty.
	 */
	public void init(DataCenter dataCenter){
        this.dataCenter = dataCenter;
        this.DOI = new DealTupleOfIndex(dataCenter);

        this.model = new Model();
        int n = dataCenter.param.length;
        int[] param = dataCenter.param;
        this.vars = new IntVar[n];
        for (int i = 0; i < n; i++) {
            vars[i] = model.intVar("Q_" + i, 0, param[i] - 1);
        }
        this.forbids = new ArrayList<Tuple>();
	}

	//xi+xj=k
	public void addConstraint(int id1, String op1, int id2, String op2, int valueOrId, boolean flag){
		// With flag true the last operand is the constant valueOrId, e.g. (1, "+", 2, "<", 3,
		// true) posts x1 + x2 < 3; with flag false it is the variable vars[valueOrId].
		if(flag) model.arithm(vars[id1], op1, vars[id2], op2, valueOrId).post();
		else     model.arithm(vars[id1], op1, vars[id2], op2, vars[valueOrId]).post();
    }

	/**
	 * Two-term form: with flag true, (0, "<", 1, true) posts x0 < 1; with flag false, (0, "<", 1,
	 * false) compares against vars[1] and posts x0 < x1.
	 */
	public void addConstraint(int id1, String op1, int valueOrId, boolean flag){
	    if(flag) model.arithm(vars[id1], op1, valueOrId).post();
	    else     model.arithm(vars[id1], op1, vars[valueOrId]).post();
    }

	//(xi=k1)=>(xj=k2)
	public void addConstraint_reify(int id1, String op1, int value1, int id2, String op2, int value2){
        // ifThen posts the implication itself, so no separate post() call follows.
        model.ifThen(model.arithm(vars[id1], op1, value1), model.arithm(vars[id2],op2,value2));
    }

    //not all of (xi=k1), (xj=k2), (xk=k3) hold at once
    public void addConstraint_reify(int id1, String op1, int value1, int id2, String op2, int value2, int id3, String op3, int value3){
	    BoolVar c1 = model.arithm(vars[id1], op1, value1).reify();
        BoolVar c2 = model.arithm(vars[id2], op2, value2).reify();
        BoolVar c3 = model.arithm(vars[id3], op3, value3).reify();
        // Each reified BoolVar is 1 when its condition holds; a sum below 3 allows every
        // combination except all three true.
        model.sum(new BoolVar[]{c1, c2, c3}, "<", 3).post();
    }

    //exactly one of (xi=k1), (xj=k2), (xk=k3), (xl=k4) holds
    public void addConstraint_reify(int id1, String op1, int value1, int id2, String op2, int value2, int id3, String op3, int value3, int id4, String op4, int value4){
        BoolVar c1 = model.arithm(vars[id1], op1, value1).reify();
        BoolVar c2 = model.arithm(vars[id2], op2, value2).reify();
        BoolVar c3 = model.arithm(vars[id3], op3, value3).reify();
        BoolVar c4 = model.arithm(vars[id4], op4, value4).reify();
        // A sum equal to 1 forces exactly one condition true, e.g. an assignment with both x1=1
        // and x3=1 gives a sum of 2 and is rejected.
        model.sum(new BoolVar[]{c1, c2, c3, c4}, "=", 1).post();
    }

	/**
	 * Builds one equality per tuple position from getParamIndex()[i] and getParamValue()[i] but
	 * does not post it; callers post and unpost these around a solve.
	 */
	public Constraint[] setTuple(Tuple t){
		Constraint[] temp = new Constraint[t.getDegree()];
		for (int i = 0; i < t.getDegree(); i++){
			int index = t.getParamIndex()[i];
			int value = t.getParamValue()[i];
			temp[i] = model.arithm(vars[index], "=", value);
		}
		return temp;
	}

	public void postCons(Constraint[] cons){
        for(Constraint i : cons){
            model.post(i);
        }
    }

    /**
     * Removes the given constraints so the next check starts again from only the permanent rules.
     */
    public void unPostCons(Constraint[] cons){
        for(Constraint i : cons){
            model.unpost(i);
        }
    }

	public void printCurrentSolution(){
        for(int i = 0; i < vars.length; i++){
            System.out.print("P"+i+": "+vars[i].toString() + " ,");
        }
        System.out.println();
    }

	/**
	 * Uses only the forbidden list, not the solver; the result is true whenever forbids is empty,
	 * as it is until dealConstraint has run.
	 */
	public boolean isValidPart(Tuple t){
		boolean result = true;
		for(Tuple i : forbids){
			if(t.contains(i)){
				result = false;
				break;
			}
		}
		return result;
	}

	//return whether this part is valid
	public boolean isValidPart(int[] indexes, int[] values){
		// indexes and values are read in pairs, so values must be at least as long as indexes.
		Constraint[] temp = new Constraint[indexes.length];
		for (int i = 0; i < temp.length; i++){
			int index = indexes[i];
			int value = values[i];
			temp[i] = model.arithm(vars[index], "=", value);
		}
		Solver solver = model.getSolver();
		postCons(temp);
		// solve() reports whether any full assignment meets the permanent rules plus these
		// equalities; reset is needed before another search on the same solver, and unposting
		// stops equalities from building up.
		boolean valid = solver.solve();
		solver.reset();
		unPostCons(temp);
		return valid;
	}

	/**
	 * Enumerates all solutions with the first and last tuples fixed, then removes only the last
	 * tuple's equalities, adds the second-to-last tuple's and enumerates again, continuing the
	 * count.
	 */
	public void test(){
		Tuple t = DOI.getTupleFromIndex(0);
		Constraint[] consTemp = setTuple(t);
		postCons(consTemp);
        Tuple t1 = DOI.getTupleFromIndex(this.dataCenter.coveringArrayNum - 1);
        consTemp = setTuple(t1);
        postCons(consTemp);

        int i = 0;
		Solver solver = model.getSolver();
		while (solver.solve()){
		    i++;
		    System.out.println(i);
            printCurrentSolution();
        }
		solver.reset();

		unPostCons(consTemp);
        Tuple t2 = DOI.getTupleFromIndex(this.dataCenter.coveringArrayNum - 2);
        consTemp = setTuple(t2);
        postCons(consTemp);
        while (solver.solve()){
            i++;
            System.out.println(i);
            printCurrentSolution();
        }
	}

	/**
	 * Visits every tuple index; a tuple with no solution under the permanent rules is marked 1 in
	 * coveredMark, counted off Uncovered and added to forbids. The count is returned because
	 * decrementing the Integer parameter does not change the caller's variable.
	 */
	public Integer dealConstraint(int[] coveredMark, Integer Uncovered){
		Solver solver = model.getSolver();
		for(int i = 0; i < coveredMark.length; i++){
			Tuple t = DOI.getTupleFromIndex(i);
			Constraint[] consTemp = setTuple(t);
			postCons(consTemp);
			boolean valid = solver.solve();
			if(!valid){
				coveredMark[i] = 1;
				Uncovered--;
				forbids.add(t);
			}
			solver.reset();
			unPostCons(consTemp);
		}
		return Uncovered;
	}

	public static void main(String[] args) {
		int[] param = new int[4];
		for(int i = 0; i < param.length; i++){
			param[i] = 3;
		}
		DataCenter dataCenter = new DataCenter(param, 2);

		CA_Constraint cacs = new CA_Constraint();
		cacs.init(dataCenter);

        // Posts x1 + x2 < 3, so the pair x1=2, x2=1 (sum 3) becomes a forbidden tuple.
        cacs.addConstraint(1, "+", 2, "<", 3, true);

        // Posts x0 < x1, which rules out x0=2 and x1=0 on the domain 0..2.
        cacs.addConstraint(0, "<",1, false);


        ART art = new ART(dataCenter);
        Integer intg = art.coveredMark.length;
        // The returned count is discarded; the result is shown by printing forbids.
        cacs.dealConstraint(art.coveredMark, intg);

        for(Tuple forbidden : cacs.forbids){
            System.out.println(forbidden.toString());
        }

	}

}
