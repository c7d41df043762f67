/*
 * Declares start and finish hooks and access to a ScriptRunner.
 */
package unnamed;

public interface Callback {

	void onStart();

	void onFinish();
	
	ScriptRunner getRoute();

}
