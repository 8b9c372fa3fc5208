/*
 * Declares a single callback asking the implementer to submit a new post.
 */
package football.social.app.protocols;

public interface INewPostProtocol {
    void submitPost();
}
