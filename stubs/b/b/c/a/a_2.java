// Stand-in for an obfuscated library helper (int array contains): whether value is in array.
package b.b.c.a;

public class a_2 {
	public static boolean a(int[] array, int value) {
		for (int v : array)
			if (v == value)
				return true;
		return false;
	}
}
