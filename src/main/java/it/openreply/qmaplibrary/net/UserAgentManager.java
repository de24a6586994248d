/*
 * Holds one replaceable strategy for the User-Agent string, shared by the whole process;
 * getUserAgent asks whichever seed setUasSeed stored last, or the built-in default seed until
 * then.
 */
package it.openreply.qmaplibrary.net;

public class UserAgentManager {

	public static interface UserAgentSeed {
		String getUserAgent();
	}

	private static UserAgentSeed DEFAULT_UAS_SEED = new UserAgentSeed() {
		@Override
		public String getUserAgent() {
			return "";
		}
	};
	private static UserAgentSeed uasSeed = DEFAULT_UAS_SEED;

	public static void setUasSeed(UserAgentSeed uasSeed) {
		UserAgentManager.uasSeed = uasSeed;
	}

	public static String getUserAgent() {
		return uasSeed.getUserAgent();
	}

}
