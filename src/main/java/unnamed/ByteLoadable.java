/*
 * Contract: load state from a ByteReader, then report an int.
 */
package unnamed;

public interface ByteLoadable {
	
	void load(ByteReader reader);
	
	int evaluate();
	
}
