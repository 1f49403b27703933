/*
 * Part of the backend stand-in (see Backend): browsing courses: home, feed, categories, tags and topics, card actions, search, course detail and comments.
 */
package standin;

class CourseApi {

    static void register(Backend b) {
    }
}
