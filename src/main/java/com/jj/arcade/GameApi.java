/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.jj.arcade;

public class GameApi {
    
}
