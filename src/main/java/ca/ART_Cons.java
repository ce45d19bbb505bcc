/*
 * Generates a constrained covering array greedily from random candidates. While some t-tuples stay
 * unmarked, select draws rounds of CANNUM constraint-valid random rows and keeps the one that
 * would mark the most new tuples; process appends it and lets CoveringManage mark its tuples.
 * coveredMark and unCovered are the shared state: the constructor seeds them through the
 * constraint object, getUncovered reads them and setCover updates them. main configures eleven
 * parameters and two constraints, runs the generation, prints the elapsed milliseconds and writes
 * the rows to a file.
 */
package ca;

import com.fc.testObject.TestCase;
import com.fc.testObject.TestCaseImplement;
import com.fc.tuple.DealTupleOfIndex;
import com.fc.tuple.Tuple;

import constraint.CA_Constraint;

import interaction.CoveringManage;
import interaction.DataCenter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ART_Cons {

	public static final int CANNUM = 100;
	/**
	 * Indexed by DOI.getIndexOfTuple; an entry of 0 is what getUncovered counts as not yet
	 * covered.
	 */
	public int coveredMark[];
	public Integer unCovered; // 未被覆盖t元组个数
	public List<int[]> coveringArray = new ArrayList<int[]>();
	public DataCenter dataCenter;
	public DealTupleOfIndex DOI;
	public CA_Constraint cons;
	
	public ART_Cons(DataCenter dataCenter, CA_Constraint cons) {
		coveredMark = new int[dataCenter.coveringArrayNum];
		unCovered = coveredMark.length;
		this.dataCenter = dataCenter;
		DOI = new DealTupleOfIndex(dataCenter);
		this.cons = cons;
		// The fresh marks and full count go to dealConstraint, and its returned count replaces
		// unCovered, so process stops once the count left after that call reaches zero.
		unCovered = cons.dealConstraint(coveredMark, unCovered);
	}
	
	public void init() {
		
	}
	
	public static void main(String[] args) {
		
		long start = System.currentTimeMillis();
		int degree = Integer.valueOf(args[1]);
		// args[0] is a directory prefix, args[1] the strength and args[2] the run number; with
		// "out/", 2 and 5 the rows go to out/2/5.txt.
		String path = args[0] + String.valueOf(degree) + "/";
		// param[k] is the number of values of parameter k; getOneRandom draws each value from 0 to
		// param[k] - 1.
		int[] param = new int[11];
		param[0] = 13;
		param[1] = 4;
		param[2] = 10;
		param[3] = 4;
		param[4] = 5;
		param[5] = 4;
		param[6] = 3;
		param[7] = 13;
		param[8] = 4;
		param[9] = 2;
		param[10] = 2;
		DataCenter dataCenter = new DataCenter(param, degree);
		CA_Constraint cacs = new CA_Constraint();
		cacs.init(dataCenter);
		cacs.addConstraint_reify(1, "=", 1, 3, "=", 1, 5, "=", 1, 8, "=", 1);
		cacs.addConstraint_reify(1, "=", 3, 3, "=", 3, 5, "=", 3, 8, "=", 3);
		int i = Integer.valueOf(args[2]);
		ART_Cons art = new ART_Cons(dataCenter, cacs);
		art.process();
		long time = System.currentTimeMillis() - start;
		System.out.print(time);
		FileWriter fileWriter = null;		
		String filename = path + String.valueOf(i) + ".txt";
		try {
			fileWriter = new FileWriter(filename);
			for (int ii[] : art.coveringArray) {
				for (int j : ii) {
					fileWriter.write(j + " ");
				}
				fileWriter.write("\r\n");
			}
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Treats the whole row as one tuple over indices 0..n-1 and counts its degree-sized sub-tuples
	 * still marked 0; with 11 parameters and degree 2 there are 55 sub-tuples, so the score lies
	 * in 0..55.
	 */
	public int getUncovered(int[] testCase){
		int tempCover = 0;
		TestCase testCaseForTuple = new TestCaseImplement(dataCenter.n);
		for(int i = 0; i < testCase.length; i++)
			testCaseForTuple.set(i, testCase[i]);
		Tuple tuple = new Tuple(testCase.length, testCaseForTuple);
		int indexset[] = new int[testCase.length];
		for(int i = 0; i < indexset.length; i++)
			indexset[i] = i;
		tuple.setParamIndex(indexset);
		
		List<Tuple> child = tuple.getChildTuplesByDegree(dataCenter.degree);
		for(Tuple ch: child){
			int ind = DOI.getIndexOfTuple(ch);
			if(coveredMark[ind] == 0)
				tempCover++;
		}
		return tempCover;
	}
	
	public void process() {
		while (unCovered > 0) {
			int testCase[] = select().getData();
			coveringArray.add(testCase);
			CoveringManage cm = new CoveringManage(dataCenter);
			unCovered = cm.setCover(unCovered, coveredMark, testCase);
		}
	}

	public void print(int[] array) {
		for (int i : array)
			System.out.print(i + " ");
		System.out.println();
	}

	public void print(List<int[]> array, int inputi) {
		for (int[] i : array)
			print(i);
	}
	
	public TestCase select(){
		
		TestCase result = null;
		int adap = 0;
		// adap starts at 0 and the comparison is strict, so a candidate covering nothing is never
		// taken and ties keep the earliest; whole rounds repeat until some candidate scores above
		// 0.
		while(adap <= 0){
			List<TestCase> cads = genCandidate();
			for(TestCase cad: cads){
				int unc = getUncovered(cad.getData());
				if(unc > adap){
					adap = unc;
					result = cad;
				}
			}
		}
		
		return result;
	}
	
	public List<TestCase> genCandidate(){
		List<TestCase> result = new ArrayList<TestCase>();
		for(int i = 0; i < CANNUM; i++){
			result.add(getOneRandom());
		}
		return result;
	}
	
	/**
	 * Fills parameters in order and redraws each value until isValidPart accepts it together with
	 * the values already chosen, so every prefix of the row is checked against the constraints.
	 */
	public TestCase getOneRandom(){
		Random r = new Random();
		int[] test = new int[dataCenter.n];
		for (int i = 0; i < test.length; i++) {
			int[] tempIndexes = new int[i + 1];
			int[] tempValues = new int[i + 1];
			for (int j = 0; j < i; j++) {
				tempIndexes[j] = j;
				tempValues[j] = test[j];
			}
			tempIndexes[i] = i;
			do {
				tempValues[i] = r.nextInt(dataCenter.param[i]);
			} while (!cons.isValidPart(tempIndexes, tempValues));
			test[i] = tempValues[i];
		}
		TestCase testCase = new TestCaseImplement(test);
		return testCase;
	}

	
}
