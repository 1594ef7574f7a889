/*
 * Declares no fields or methods, so an instance carries no data.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

public class NewVip {
}
