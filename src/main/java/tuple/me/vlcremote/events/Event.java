/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package tuple.me.vlcremote.events;

public class Event {

}
