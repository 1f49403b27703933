/*
 * Part of the backend stand-in (see Backend): user homes, follows, private letters, the message centre and push registration.
 */
package standin;

class SocialApi {

    static void register(Backend b) {
    }
}
