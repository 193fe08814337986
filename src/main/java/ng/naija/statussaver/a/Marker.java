/*
 * Declares no members, so implementing it adds no methods or behaviour to a type.
 */
package ng.naija.statussaver.a;

public interface Marker {
}
