/*
 * An empty class with no fields, methods or declared superclass.
 */
package football.social.app.adapters;

public class BaseAdapter {
}
