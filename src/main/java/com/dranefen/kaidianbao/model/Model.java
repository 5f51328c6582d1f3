/*
 * Abstract Serializable base with nothing but a public no-argument constructor.
 */
package com.dranefen.kaidianbao.model;

import java.io.Serializable;

abstract public class Model implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Model(){
    }

}
