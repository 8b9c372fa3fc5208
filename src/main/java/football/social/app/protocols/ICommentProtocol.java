/*
 * Declares callbacks for submitting a comment and receiving the resulting comments.
 */
package football.social.app.protocols;

import org.json.JSONArray;

public interface ICommentProtocol {
    void doComment(int postId, int position, String commentText);

    void commentDone(int postId, JSONArray commentArray);
}
