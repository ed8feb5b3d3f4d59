// Stands in for the app's server: a group of endpoints that registers its routes.
package com.solvaza.clarizen.standin;

/**
 * A group of endpoints, one class per file (AuthEndpoints, SessionEndpoints, ListEndpoints, ...).
 * To add a group: write a class implementing this interface whose register() adds its routes
 * with {@link Router#post}, {@link Router#get}, {@link Router#api} or {@link Router#page}, and
 * add one line for it to {@link StandInServer#GROUPS}.
 */
public interface Endpoints {
    void register(Router router);
}
