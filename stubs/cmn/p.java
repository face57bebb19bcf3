// Stand-in for the ad SDK's common helpers (SDK not served by any registry here): a result callback.
package cmn;

public interface p {
	void a(Object result);
}
