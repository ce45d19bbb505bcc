/*
 * Produces a fixed number of constraint-valid random rows with no coverage guidance. process calls
 * getOneRandom until testcase_number rows exist; main times that, then marks the tuples covered by
 * every row through CoveringManage and writes the rows to a file.
 */
package ca;

import com.fc.testObject.TestCase;
import com.fc.testObject.TestCaseImplement;
import com.fc.tuple.DealTupleOfIndex;

import constraint.CA_Constraint;

import interaction.CoveringManage;
import interaction.DataCenter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Random_Test {

	public static long start;
	public Integer testcase_number;
	public int coveredMark[];
	public Integer unCovered; // 未被覆盖t元组个数
	public List<int[]> coveringArray = new ArrayList<int[]>();
	public DataCenter dataCenter;
	public DealTupleOfIndex DOI;
	public CA_Constraint cons;
	
	
	/**
	 * The constraint object is not asked to adjust coveredMark or unCovered here, so both start
	 * from the full tuple count.
	 */
	public Random_Test(DataCenter dataCenter, CA_Constraint cons,Integer temp_testcase_number) {
		coveredMark = new int[dataCenter.coveringArrayNum];
		unCovered = coveredMark.length;
		this.dataCenter = dataCenter;
		DOI = new DealTupleOfIndex(dataCenter);
		this.cons = cons;
		testcase_number = temp_testcase_number;
	}
	
	public static void main(String[] args) {
		
		start = System.currentTimeMillis();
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
		int i = Integer.valueOf(args[2]);
		// args[3] is the number of rows to generate; args[0] to args[2] form the output path and
		// file name.
		Random_Test art = new Random_Test(dataCenter, cacs,Integer.valueOf(args[3]));
		art.process();
		long time = System.currentTimeMillis() - start;
		System.out.print(time);
		// Coverage marking runs after the timer stops, so the printed time covers only row
		// generation; the resulting unCovered is neither printed nor written.
		for(int temptestcase[] : art.coveringArray){
			CoveringManage cm = new CoveringManage(dataCenter);
			art.unCovered = cm.setCover(art.unCovered, art.coveredMark ,temptestcase);
		}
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
	
	public int count_cover(int degree,int param){
		return 0;
	}
	
	public void process(){
		// Stops exactly at testcase_number rows; a count of 0 or less leaves the array empty.
		while(coveringArray.size() < testcase_number){
			int testCase[] = this.getOneRandom().getData();
			coveringArray.add(testCase);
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
	
	/**
	 * Each value is redrawn until isValidPart accepts it together with the values already chosen
	 * for earlier parameters, so every prefix of the row satisfies the constraints.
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
