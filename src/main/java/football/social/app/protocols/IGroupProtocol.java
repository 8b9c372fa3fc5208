/*
 * Declares a callback to toggle following a group by id and list position.
 */
package football.social.app.protocols;

public interface IGroupProtocol {
    void doFollowToggle(int groupId, int position);
}
