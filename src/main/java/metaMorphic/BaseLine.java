/*
 * Builds a constrained covering array for eleven parameters, derives follow-up test cases from its
 * rows through metamorphic relations, and writes both to one text file. The relations are
 * Constraint arrays built by a MetaRelation over the same CA_Constraint model. BaseLine.process
 * pairs every source row with every relation and keeps each non-null result from genOne, so all
 * relations must be added before it runs.
 */
package metaMorphic;

import ca.ART_Cons;

import constraint.CA_Constraint;

import interaction.DataCenter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.chocosolver.solver.constraints.Constraint;

public class BaseLine {
    public List<int[]> sourceSet;
    public MetaRelation metaRelation;
    /**
     * Filled by process in source-major order: all follow cases of the first row, then those of
     * the second, and so on.
     */
    public List<int[]> followSet;

    public BaseLine(MetaRelation metaRelation, List<int[]> sourceSet){
        this.metaRelation = metaRelation;
        this.sourceSet = sourceSet;
        this.followSet = new ArrayList<int[]>();
    }

    public void process(){
        for(int[] source: this.sourceSet){
            for(Constraint[] cs: this.metaRelation.MR){
                int[] follow = this.metaRelation.genOne(source, cs);
                // A null from genOne is dropped, so a row can yield fewer follow cases than there
                // are relations.
                if(follow != null) this.followSet.add(follow);
            }
        }
    }


	/**
	 * args[0] is a path prefix, args[1] the strength and args[2] a run number; e.g. "out/", "2",
	 * "5" write to out/2/5.txt.
	 */
	public static void main(String[] args) {
        long start = System.currentTimeMillis();

	    int degree = Integer.valueOf(args[1]);
        String path = args[0] + String.valueOf(degree) + "/";

        // Number of values per parameter; parameter i takes values 0 to param[i]-1.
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

        // Exactly one of parameters 1, 3, 5 and 8 may equal 1; the next call sets the same rule
        // for the value 3.
        cacs.addConstraint_reify(1, "=", 1, 3, "=", 1, 5, "=", 1, 8, "=", 1);
        cacs.addConstraint_reify(1, "=", 3, 3, "=", 3, 5, "=", 3, 8, "=", 3);

        /*
        build the metamorphic relations
        */

        MetaRelation metaRelation = new MetaRelation(cacs);

        Constraint[] mr;

        // Each relation is an array with one slot per parameter, filled through MetaRelation
        // builders and registered with addMR for process to use.
        mr = new Constraint[param.length];
        for(int i = 0; i < mr.length; i++){
            if(i != 10)
                mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
        }
        mr[10] = metaRelation.addMrPart_1(10, "+", 10, "=", 1);
        metaRelation.addMR(mr);



        mr = new Constraint[param.length];
        for(int i = 0; i < mr.length; i++){
            if(i != 6 && i != 7 && i != 8)
                mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
        }
        mr[6] = metaRelation.addMrPart_forSourceValue(6, "=", 0);
        // Slot 7 holds a condition on parameter 8, so parameter 7 itself gets no builder call in
        // this relation.
        mr[7] = metaRelation.addMrPart_forSourceValue(8, ">", 0);
        mr[8] = metaRelation.addMrPart_forFollowValue(8, "=", 0);
        metaRelation.addMR(mr);




        mr = new Constraint[param.length];
        for(int i = 0; i < mr.length; i++){
            if(i != 6 && i != 7 && i != 8)
                mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
        }
        // The previous relation with the source and follow roles of its conditions swapped.
        mr[6] = metaRelation.addMrPart_forFollowValue(6, "=", 0);
        mr[7] = metaRelation.addMrPart_forFollowValue(8, ">", 0);
        mr[8] = metaRelation.addMrPart_forSourceValue(8, "=", 0);
        metaRelation.addMR(mr);





        // Two extra slots, 11 and 12, hold conditions beyond the per-parameter ones; slot 6 gets a
        // source-side condition and slot 12 a follow-side one on the same parameter.
        mr = new Constraint[param.length+2];
        for(int i = 0; i < mr.length-2; i++){
            if(i != 6)
                mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
        }
        mr[6] = metaRelation.addMrPart_forSourceValue(6, ">", 0);
        mr[11] = metaRelation.addMrPart_forSourceValue(8, ">", 0);
        mr[12] = metaRelation.addMrPart_forFollowValue(6, "=", 0);
        metaRelation.addMR(mr);


        mr = new Constraint[param.length+2];
        for(int i = 0; i < mr.length-2; i++){
            if(i != 6)
                mr[i] = metaRelation.addMrPart_1(i, "-", i, "=", 0);
        }
        // The previous relation with source and follow roles swapped.
        mr[6] = metaRelation.addMrPart_forFollowValue(6, ">", 0);
        mr[11] = metaRelation.addMrPart_forFollowValue(8, ">", 0);
        mr[12] = metaRelation.addMrPart_forSourceValue(6, "=", 0);
        metaRelation.addMR(mr);


        int inputi = Integer.valueOf(args[2]);

	    //generate covering array
        ART_Cons art = new ART_Cons(dataCenter, cacs);
        // process fills art.coveringArray, which is both the first block of the output file and
        // the source rows for BaseLine.
        art.process();



        FileWriter fileWriter = null;
        String filename = path + String.valueOf(inputi) + ".txt";
        try{
            fileWriter = new FileWriter(filename);

            //write covering array into file
            for (int[] i : art.coveringArray) {
                for (int j : i) {
                    fileWriter.write(j + " ");
                }

                // Values are separated by spaces and rows end in CRLF; the follow cases come right
                // after the last covering array row, with no separator.
                fileWriter.write("\r\n");
            }

            //use metarelation to generate test cases
            BaseLine baseLine = new BaseLine(metaRelation, art.coveringArray);
            baseLine.process();

            //calculate the cost time
            long time = System.currentTimeMillis() - start;

            // Elapsed milliseconds are printed with no newline; they include writing the covering
            // array but not writing the follow cases.
            System.out.print(time);
            for (int[] i : baseLine.followSet) {
                for (int j : i) {
                    fileWriter.write(j + " ");
                }

                fileWriter.write("\r\n");
            }
            fileWriter.close();
        } catch (IOException e) {
            // On a write failure the stack trace is printed and the method ends.
            e.printStackTrace();
        }
    }
}
