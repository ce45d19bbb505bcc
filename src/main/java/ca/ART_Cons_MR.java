/*
 * Builds the same kind of constrained covering array with a greedy loop, but lets metamorphic
 * relations supply candidates. In each selection round, with probability one half and once at
 * least one row exists, the candidates are follow-up rows that MetaRelation derives from a
 * randomly chosen existing row under each registered relation; otherwise they are CANNUM
 * constraint-valid random rows. The candidate covering the most unmarked t-tuples is appended and
 * its tuples are marked through CoveringManage. The static solve_result tallies relation-solving
 * calls, and main defines five relations, runs the generation, then prints the time, writes the
 * rows and prints the tallies.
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

import metaMorphic.MetaRelation;

import org.chocosolver.solver.constraints.Constraint;

public class ART_Cons_MR {

	public static final int CANNUM = 100;
	public int coveredMark[];
	public Integer unCovered; // 未被覆盖t元组个数
	/**
	 * Static, so all instances share it; the constructor zeroes it, genCandidate2 bumps slot 0
	 * once per relation call, and the array is handed to genCandidateOnes for the other slots.
	 */
	public static Integer[] solve_result = new Integer[4];//总数，成功数，超时数，NULL数
	public List<int[]> coveringArray = new ArrayList<int[]>();
	public DataCenter dataCenter;
	public DealTupleOfIndex DOI;
	public CA_Constraint cons;
	public MetaRelation metaRelation;

	public ART_Cons_MR(DataCenter dataCenter, CA_Constraint cons, MetaRelation metaRelation) {
		coveredMark = new int[dataCenter.coveringArrayNum];
		unCovered = coveredMark.length;
		this.dataCenter = dataCenter;
		DOI = new DealTupleOfIndex(dataCenter);
		this.cons = cons;
		unCovered = cons.dealConstraint(coveredMark, unCovered);
		this.metaRelation = metaRelation;
		solve_result[0] = 0;
		solve_result[1] = 0;
		solve_result[2] = 0;
		solve_result[3] = 0;
	}

	public void init() {

	}

	public static void main(String[] args) {

		long start = System.currentTimeMillis();
		int degree = Integer.valueOf(args[1]);
		String path = args[0] + String.valueOf(degree) + "/";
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
		MetaRelation metaRelation = new MetaRelation(cacs);
		// One Constraint slot per parameter; the loop fills every index except 10, which gets its
		// own part afterwards, and addMR registers the finished array as one relation.
		Constraint mr[] = new Constraint[param.length];
		for(int i = 0;i<mr.length;i++){
			if(i!=10){
				mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
			}
		}
		mr[10] = metaRelation.addMrPart_1(10, "+", 10, "=", 1);
		metaRelation.addMR(mr);
		Constraint mr1[] = new Constraint[param.length];
		for(int i = 0;i<mr1.length;i++){
			// Indices 6, 7 and 8 are skipped here and set just below from source-value and
			// follow-value parts.
			if(i!=6&&i!=7&&i!=8){
				mr1[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
			}
		}
		mr1[6] = metaRelation.addMrPart_forSourceValue(6, "=", 0);
		mr1[7] = metaRelation.addMrPart_forSourceValue(8, ">", 0);
		mr1[8] = metaRelation.addMrPart_forFollowValue(8, "=", 0);
		metaRelation.addMR(mr1);
		
		Constraint mr2[] = new Constraint[param.length];
		for(int i = 0;i<mr2.length;i++){
			if(i!=6&&i!=7&&i!=8){
				mr2[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
			}
		}
		mr2[6] = metaRelation.addMrPart_forFollowValue(6, "=", 0);
		mr2[7] = metaRelation.addMrPart_forFollowValue(8, ">", 0);
		mr2[8] = metaRelation.addMrPart_forSourceValue(8, "=", 0);
		metaRelation.addMR(mr2);
		
		// Two slots beyond the parameter count: the loop fills 0..10 except 6, and slots 11 and 12
		// hold the extra parts set below.
		Constraint mr3[] = new Constraint[param.length+2];
		for(int i = 0;i<mr3.length-2;i++){
			if(i!=6){
				mr3[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
			}
		}
		mr3[6] = metaRelation.addMrPart_forSourceValue(6, ">", 0);
		mr3[11] = metaRelation.addMrPart_forSourceValue(8, ">", 0);
		mr3[12] = metaRelation.addMrPart_forFollowValue(6, "=", 0);
		metaRelation.addMR(mr3);
		
		Constraint mr4[] = new Constraint[param.length+2];
		for(int i = 0;i<mr4.length-2;i++){
			if(i!=6){
				mr4[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
			}
		}
		mr4[6] = metaRelation.addMrPart_forFollowValue(6, ">", 0);
		mr4[11] = metaRelation.addMrPart_forFollowValue(8, ">", 0);
		mr4[12] = metaRelation.addMrPart_forSourceValue(6, "=", 0);
		metaRelation.addMR(mr4);
		int i = Integer.valueOf(args[2]);
		ART_Cons_MR art = new ART_Cons_MR(dataCenter, cacs, metaRelation);
		art.process();
		long time = System.currentTimeMillis() - start;
		System.out.print(time);
		FileWriter fileWriter = null;		
		
		try {
			String filename = path + String.valueOf(i) + ".txt";
			fileWriter = new FileWriter(filename);
			for (int i1[] : art.coveringArray) {
				for (int j : i1) {
					fileWriter.write(j + " ");
				}
				fileWriter.write("\r\n");
			}
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Printed on the same line after the elapsed time, in slot order 0 to 3.
		for(int ii = 0;ii<4;ii++){
			System.out.print(" "+solve_result[ii]);
		}
	}

	/**
	 * Score used by select: the number of degree-sized sub-tuples of the whole row whose mark is
	 * still 0.
	 */
	public int getUncovered(int[] testCase) {
		int tempCover = 0;
		TestCase testCaseForTuple = new TestCaseImplement(dataCenter.n);
		for (int i = 0; i < testCase.length; i++)
			testCaseForTuple.set(i, testCase[i]);
		Tuple tuple = new Tuple(testCase.length, testCaseForTuple);
		int indexset[] = new int[testCase.length];
		for (int i = 0; i < indexset.length; i++)
			indexset[i] = i;
		tuple.setParamIndex(indexset);

		List<Tuple> child = tuple.getChildTuplesByDegree(dataCenter.degree);
		for (Tuple ch : child) {
			int ind = DOI.getIndexOfTuple(ch);
			if (coveredMark[ind] == 0)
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

	public void print(List<int[]> array) {
		for (int[] i : array)
			print(i);
	}

	public TestCase select() {

		TestCase result = null;
		int adap = 0;
		int stop = 0;
		// Like the plain greedy selection but bounded: when a round gains nothing, its first
		// candidate is held as a fallback, and after 1001 rounds (stop reaches 1001) the loop
		// breaks and that fallback is returned even though it covers nothing new.
		while (adap <= 0) {
			List<TestCase> cads = null;
			boolean rou = roulette(1, 2);
			// Relation-based candidates need a source row, so the first selection always uses
			// random candidates.
			if(rou&&coveringArray.size()!=0){
				cads = genCandidate2();
			}else{
				cads = genCandidate();
			}
			for (TestCase cad : cads) {
				int unc = getUncovered(cad.getData());
				if (unc > adap) {
					adap = unc;
					result = cad;
				}
			}
			if(adap==0)
				result = cads.get(0);
			stop++;
			if(stop>1000)
				break;
		}

		return result;
	}
	
	/**
	 * Returns true with probability i/j: k is uniform in 0..j-1, so roulette(1, 2) is true only
	 * when k is 0, half the time.
	 */
	public boolean roulette(int i, int j) {
		Random r = new Random();
		int k = r.nextInt(j);
		if(k<i)
			return true;
		return false;
	}

	public List<TestCase> genCandidate() {
		List<TestCase> result = new ArrayList<TestCase>();
		for (int i = 0; i < CANNUM; i++) {
			result.add(getOneRandom());
		}
		return result;
	}
	
	/**
	 * Only called with a non-empty coveringArray, since nextInt needs a positive bound.
	 */
	public List<TestCase> genCandidate2() {
		Random r = new Random();
		int randomIndex = r.nextInt(coveringArray.size());
		int[] source =  coveringArray.get(randomIndex);
		Constraint[][] mr = new Constraint[metaRelation.MR.size()][];
		for(int i = 0;i<metaRelation.MR.size();i++){
			mr[i] = metaRelation.MR.get(i);
		}
		
		List<TestCase> result = new ArrayList<TestCase>();
		List<int[]> follows = new ArrayList<int[]>();
		
		for(int i = 0;i<metaRelation.MR.size();i++){
			// A null result contributes no rows; every call is counted in slot 0 whether or not it
			// yields any.
			List<int[]> tempfollows = metaRelation.genCandidateOnes(source, mr[i], solve_result);
			solve_result[0]++;
			if (tempfollows != null) {
				follows.addAll(tempfollows);
			}
		}
		
		// The candidate count here depends on how many follow-up rows the relations produce; if
		// none do, the round falls back to CANNUM random rows.
		if(follows != null && follows.size()>0){
			for(int[] f:follows){
				TestCase t = new TestCaseImplement(f);
				result.add(t);
			}
		}else{
			result = genCandidate();
		}
		
		return result;
	}

	/**
	 * Each value is redrawn until isValidPart accepts it together with the values already chosen
	 * for earlier parameters.
	 */
	public TestCase getOneRandom() {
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
