/*
 * Four direction constants: all, left, right and none.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public enum SwipDirection {
    all, left, right, none
}
