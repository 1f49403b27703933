/*
 * Part of the backend stand-in (see Backend): accounts: log in, register with SMS code, passwords, bindings, log out, profile.
 */
package standin;

class AccountApi {

    static void register(Backend b) {
    }
}
