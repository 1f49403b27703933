/*
 * Part of the backend stand-in (see Backend): questions and answers: category lists, question detail, asking, answering.
 */
package standin;

class QaApi {

    static void register(Backend b) {
    }
}
