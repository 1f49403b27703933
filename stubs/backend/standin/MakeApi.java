/*
 * Part of the backend stand-in (see Backend): making courses: create, add steps, save or publish, drafts, a user's published and collected courses.
 */
package standin;

class MakeApi {

    static void register(Backend b) {
    }
}
