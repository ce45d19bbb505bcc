/*
 * Drives each main with a temporary output folder, captures what it prints and reads back the rows
 * it writes. It then checks those rows with its own helpers: valid for the row rules,
 * uncoveredPairs for pairwise coverage under the constraints, and related for the metamorphic
 * relations. printed swaps standard output around one run, while run and read find and parse the
 * output file. PARAM, valid and related are public static so other tests reuse them.
 */
package ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import constraint.CA_Constraint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import metaMorphic.BaseLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each program as a user would and checks what it writes against the constraints of the
 * mains: exactly one of parameters 1, 3, 5 and 8 is 1, and exactly one is 3.
 */
public class ProgramsTest {
	public static final int[] PARAM = {13, 4, 10, 4, 5, 4, 3, 13, 4, 2, 2};
	private static final int[] CORE = {1, 3, 5, 8};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void artConsWritesAValidCoveringArray() throws IOException {
		List<int[]> rows = run("2", "1", () -> ART_Cons.main(new String[] {prefix(), "2", "1"}));
		assertValid(rows);
		assertEquals(0, uncoveredPairs(rows));
	}

	@Test
	public void randomTestWritesTheAskedNumberOfValidRows() throws IOException {
		List<int[]> rows = run("2", "4", () -> Random_Test.main(new String[] {prefix(), "2", "4", "50"}));
		assertEquals(50, rows.size());
		assertValid(rows);
	}

	@Test
	public void artConsMRCountsItsRelationCallsAndCovers() throws IOException {
		// Only standard output is checked here: the first of the five space-separated tokens is
		// skipped and the other four are read as counters.
		String[] printed = printed(() -> ART_Cons_MR.main(new String[] {prefix(), "2", "2"})).split(" ");
		assertEquals(5, printed.length);
		int[] counters = new int[4];
		for (int i = 0; i < 4; i++)
			counters[i] = Integer.parseInt(printed[i + 1]);
		assertEquals(counters[0], counters[1] + counters[2] + counters[3]);
		assertTrue(counters[1] > 0);
		List<int[]> rows = read("2", "2");
		assertValid(rows);
		assertEquals(0, uncoveredPairs(rows));
	}

	@Test
	public void baseLineWritesTheCoveringArrayThenItsFollowUps() throws IOException {
		List<int[]> rows = run("2", "3", () -> BaseLine.main(new String[] {prefix(), "2", "3"}));
		assertValid(rows);
		// The covering array ends with the first row that covers a last pair.
		int n = 1;
		// If no prefix covers every allowed pair, n grows past rows.size() and subList throws, so
		// the test fails there too.
		while (uncoveredPairs(rows.subList(0, n)) > 0)
			n++;
		List<int[]> sources = rows.subList(0, n);
		List<int[]> follows = rows.subList(n, rows.size());
		for (int[] follow : follows) {
			boolean found = false;
			for (int[] source : sources)
				found |= related(source, follow);
			assertTrue(Arrays.toString(follow), found);
		}
		// Parameter 10 has two values, so 1 - v flips it; every source must have its own flipped
		// row among the follow-ups, not just some related row.
		for (int[] source : sources) {
			int[] flipped = source.clone();
			flipped[10] = 1 - flipped[10];
			assertTrue(follows.stream().anyMatch(f -> Arrays.equals(f, flipped)));
		}
	}

	@Test
	public void caConstraintPrintsExactlyTheForbiddenPairs() {
		Set<String> allowed = new HashSet<String>();
		// r runs over the 81 rows of four parameters with 3 values each, read as base-3 digits; r
		// = 7 gives x = {1, 2, 0, 0}, which passes both conditions, so its six pairs are allowed.
		for (int r = 0; r < 81; r++) {
			int[] x = {r % 3, r / 3 % 3, r / 9 % 3, r / 27};
			if (x[1] + x[2] < 3 && x[0] < x[1])
				for (int i = 0; i < 4; i++)
					for (int j = i + 1; j < 4; j++)
						allowed.add("P" + i + "=" + x[i] + " P" + j + "=" + x[j]);
		}
		// Every pair held by no allowed row is expected, ordered by first parameter, then second
		// parameter, then v, where v = 5 stands for values 1 and 2.
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			for (int j = i + 1; j < 4; j++)
				for (int v = 0; v < 9; v++) {
					String pair = "P" + i + "=" + v / 3 + " P" + j + "=" + v % 3;
					if (!allowed.contains(pair))
						expected.add(pair);
				}
		String printed = printed(() -> CA_Constraint.main(new String[0]));
		assertEquals(expected, Arrays.asList(printed.trim().split("\\R")));
	}

	/**
	 * Whether follow stands to source in one of the relations the metamorphic mains build.
	 */
	public static boolean related(int[] s, int[] f) {
		// Three relations are accepted, each in either direction: parameter 10 flipped with all
		// else equal; parameter 8 dropped to 0 from a row with parameter 6 at 0, with 6 and 7 also
		// free; and parameter 6 dropped to 0 from a row with 6 and 8 above 0.
		if (sameExcept(s, f, 10) && f[10] == 1 - s[10])
			return true;
		if (sameExcept(s, f, 6, 7, 8)
				&& (s[6] == 0 && s[8] > 0 && f[8] == 0 || f[6] == 0 && f[8] > 0 && s[8] == 0))
			return true;
		return sameExcept(s, f, 6) && (s[6] > 0 && s[8] > 0 && f[6] == 0 || f[6] > 0 && f[8] > 0 && s[6] == 0);
	}

	private static boolean sameExcept(int[] s, int[] f, int... free) {
		// free must be sorted ascending for binarySearch, as in every call here.
		for (int i = 0; i < s.length; i++)
			if (s[i] != f[i] && Arrays.binarySearch(free, i) < 0)
				return false;
		return true;
	}

	public static boolean valid(int[] row) {
		if (row.length != PARAM.length)
			return false;
		int ones = 0;
		int threes = 0;
		for (int i : CORE) {
			ones += row[i] == 1 ? 1 : 0;
			threes += row[i] == 3 ? 1 : 0;
		}
		for (int i = 0; i < PARAM.length; i++)
			if (row[i] < 0 || row[i] >= PARAM[i])
				return false;
		return ones == 1 && threes == 1;
	}

	static void assertValid(List<int[]> rows) {
		for (int[] row : rows)
			assertTrue(Arrays.toString(row), valid(row));
	}

	/**
	 * How many of the pairs that some valid row holds none of the rows covers.
	 */
	static int uncoveredPairs(List<int[]> rows) {
		Set<String> covered = new HashSet<String>();
		for (int[] row : rows)
			for (int i = 0; i < PARAM.length; i++)
				for (int j = i + 1; j < PARAM.length; j++)
					covered.add(i + "," + j + "," + row[i] + "," + row[j]);
		// Only parameters 1, 3, 5 and 8 are constrained, so a valid row can hold any pair that
		// one of their valid assignments allows.
		List<int[]> cores = new ArrayList<int[]>();
		// Each core parameter has 4 values, so k packs them 2 bits each; k = 13 gives 1, 3, 0, 0
		// for parameters 1, 3, 5 and 8 and is valid. 4 * 3 * 2 * 2 = 48 of the 256 codes pass,
		// with the other two core values each 0 or 2.
		for (int k = 0; k < 256; k++) {
			int[] row = new int[PARAM.length];
			for (int c = 0; c < CORE.length; c++)
				row[CORE[c]] = k >> (2 * c) & 3;
			if (valid(row))
				cores.add(row);
		}
		int missing = 0;
		for (int i = 0; i < PARAM.length; i++)
			for (int j = i + 1; j < PARAM.length; j++)
				for (int vi = 0; vi < PARAM[i]; vi++)
					for (int vj = 0; vj < PARAM[j]; vj++) {
						boolean allowed = false;
						for (int[] c : cores)
							allowed |= (!isCore(i) || c[i] == vi) && (!isCore(j) || c[j] == vj);
						if (allowed && !covered.contains(i + "," + j + "," + vi + "," + vj))
							missing++;
					}
		return missing;
	}

	private static boolean isCore(int i) {
		return Arrays.binarySearch(CORE, i) >= 0;
	}

	private String prefix() {
		return folder.getRoot().getPath() + File.separator;
	}

	/**
	 * The rows a program writes, once it has printed only the elapsed milliseconds.
	 */
	private List<int[]> run(String degree, String number, Runnable program) throws IOException {
		String printed = printed(program);
		assertTrue(printed, printed.matches("\\d+"));
		return read(degree, number);
	}

	private List<int[]> read(String degree, String number) throws IOException {
		File file = new File(new File(folder.getRoot(), degree), number + ".txt");
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Each written row ends with a space before CRLF; split drops trailing empty strings, so
		// neither the final CRLF nor the trailing space yields an empty field.
		assertTrue(text.endsWith(" \r\n"));
		List<int[]> rows = new ArrayList<int[]>();
		for (String line : text.split("\r\n"))
			rows.add(Arrays.stream(line.split(" ")).mapToInt(Integer::parseInt).toArray());
		return rows;
	}

	/**
	 * What the program prints on standard output. Its output folder is made first, as the README
	 * asks.
	 */
	private String printed(Runnable program) {
		new File(folder.getRoot(), "2").mkdir();
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
