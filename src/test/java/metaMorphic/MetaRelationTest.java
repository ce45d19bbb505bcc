/*
 * Builds the constrained model of the mains with two relations. It checks that genOne and
 * genCandidateOnes return valid related rows or null and keep their counters. It also checks that
 * every change they make to the model and its solver is undone.
 */
package metaMorphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.ART_Cons_MR;
import ca.ProgramsTest;

import constraint.CA_Constraint;

import interaction.DataCenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.search.restart.AbstractRestart;
import org.junit.Before;
import org.junit.Test;

/**
 * The first two relations of the metamorphic mains: parameter 10 flipped, and parameter 8 set to
 * 0 for sources with parameter 6 at 0 and parameter 8 above 0.
 */
public class MetaRelationTest {
	/**
	 * SOURCE is valid with parameter 6 at 0 and parameter 8 at 2, so dropEight applies; EXCLUDED
	 * differs only at parameter 6, which makes dropEight unsatisfiable.
	 */
	private static final int[] SOURCE = {0, 1, 0, 3, 0, 0, 0, 0, 2, 0, 0};
	private static final int[] EXCLUDED = {0, 1, 0, 3, 0, 0, 1, 0, 2, 0, 0};

	private CA_Constraint cons;
	private MetaRelation metaRelation;
	private Constraint[] flip = new Constraint[11];
	private Constraint[] dropEight = new Constraint[11];

	@Before
	public void setUp() {
		cons = new CA_Constraint();
		cons.init(new DataCenter(ProgramsTest.PARAM, 2));
		cons.addConstraint_reify(1, "=", 1, 3, "=", 1, 5, "=", 1, 8, "=", 1);
		cons.addConstraint_reify(1, "=", 3, 3, "=", 3, 5, "=", 3, 8, "=", 3);
		metaRelation = new MetaRelation(cons);
		for (int i = 0; i < 11; i++) {
			// For i other than 10 the part reads follow[i] - source[i] = 0, so the two are equal;
			// for 10 it reads follow + source = 1, a flip.
			flip[i] = metaRelation.addMrPart_1(i, i == 10 ? "+" : "-", i, "=", i == 10 ? 1 : 0);
			if (i < 6 || i > 8)
				dropEight[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
		}
		// Slots 6 to 8 of dropEight hold the relation's conditions instead of equalities, leaving
		// follow-up parameters 6 and 7 free.
		dropEight[6] = metaRelation.addMrPart_forSourceValue(6, "=", 0);
		dropEight[7] = metaRelation.addMrPart_forSourceValue(8, ">", 0);
		dropEight[8] = metaRelation.addMrPart_forFollowValue(8, "=", 0);
	}

	@Test
	public void genOneFollowsTheRelationOrGivesNull() {
		int[] flipped = SOURCE.clone();
		flipped[10] = 1;
		assertArrayEquals(flipped, metaRelation.genOne(SOURCE, flip));
		assertNull(metaRelation.genOne(EXCLUDED, dropEight));
	}

	@Test
	public void genCandidateOnesDrawsRowsAndCountsEachCallOnce() {
		Integer[] solve_result = {0, 0, 0, 0};
		List<int[]> follows = metaRelation.genCandidateOnes(SOURCE, dropEight, solve_result);
		assertEquals(ART_Cons_MR.CANNUM, follows.size());
		Set<String> distinct = new HashSet<String>();
		for (int[] follow : follows) {
			assertTrue(ProgramsTest.valid(follow) && ProgramsTest.related(SOURCE, follow));
			distinct.add(Arrays.toString(follow));
		}
		// With 3 * 13 choices for the free parameters 6 and 7, random search is expected to give
		// more than one distinct row among the draws.
		assertTrue(distinct.size() > 1);
		assertNull(metaRelation.genCandidateOnes(EXCLUDED, dropEight, solve_result));
		// One call gave rows and one found no follow-up; neither ran out of time.
		assertArrayEquals(new Integer[] {0, 1, 0, 1}, solve_result);
	}

	@Test
	public void theModelIsLeftAsItBegan() {
		// Each call posts and then unposts its parts, so the constraint count must come back to
		// this value.
		int constraints = cons.model.getNbCstrs();
		int[] first = metaRelation.genOne(SOURCE, dropEight);
		metaRelation.genCandidateOnes(SOURCE, dropEight, new Integer[] {0, 0, 0, 0});
		metaRelation.genCandidateOnes(EXCLUDED, dropEight, new Integer[] {0, 0, 0, 0});
		assertEquals(constraints, cons.model.getNbCstrs());
		// Neither the random search nor the restarts of genCandidateOnes stay behind.
		assertSame(AbstractRestart.NO_RESTART, cons.model.getSolver().getRestarter());
		assertArrayEquals(first, metaRelation.genOne(SOURCE, dropEight));
		assertTrue(cons.isValidPart(new int[] {1, 3}, new int[] {1, 3}));
		assertFalse(cons.isValidPart(new int[] {1, 3}, new int[] {1, 1}));
	}
}
