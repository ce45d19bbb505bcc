package interaction;

/**
 * The parameters of a covering array: the value count of each parameter and the strength.
 */
public class DataCenter {
	public int[] param;
	public int n; // number of parameters
	public int degree;
	public int coveringArrayNum; // number of all degree-way tuples

	public DataCenter(int[] param, int degree) {
		this.param = param;
		this.n = param.length;
		this.degree = degree;
		this.coveringArrayNum = countTuples(0, degree);
	}

	/**
	 * The sum, over every set of k parameters taken from index start on, of the product of their
	 * value counts.
	 */
	private int countTuples(int start, int k) {
		if (k == 0)
			return 1;
		int sum = 0;
		for (int i = start; i <= n - k; i++)
			sum += param[i] * countTuples(i + 1, k - 1);
		return sum;
	}
}
