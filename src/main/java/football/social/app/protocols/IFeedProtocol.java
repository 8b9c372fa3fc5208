/*
 * Declares callbacks a feed raises to kick a post, comment on it, or play its video.
 */
package football.social.app.protocols;

import org.json.JSONArray;

public interface IFeedProtocol {
    void onKick(int postId, int ownerId, int position);

    void onComment(int postId, int position, JSONArray comments);

    void onPlayVideo(String videoPath);

}
