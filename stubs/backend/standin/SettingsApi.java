/*
 * Part of the backend stand-in (see Backend): feedback and the update check.
 */
package standin;

class SettingsApi {

    static void register(Backend b) {
    }
}
