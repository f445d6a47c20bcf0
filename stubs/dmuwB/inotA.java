// Stand-in for the code's string hider: decodes nothing, it hands back the string it is given.
package dmuwB;

public class inotA {
	public static String JMOUb(String s) {
		return s;
	}
}
