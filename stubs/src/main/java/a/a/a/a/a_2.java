// Stand-in for the parse exception of the bundled JSON library (obfuscated as a.a.a.a).
package a.a.a.a;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
