package net.meldarix.app.shop.sunmi;

/**
 * The "config" part of a SunmiRequest. The app sets no config options, so it has no fields; a
 * request leaves SunmiRequest.config null.
 */
public class Config {

}
