// Stand-in for the maker's client library (karlibrary): the kind of a message coming in over the push channel.
// NONE: a plain JSON message (robot status, now playing, lists); IACT: an interaction message.
package com.unisound.unikar.karlibrary.iot;

public enum IotMessageEnum {
    NONE,
    IACT
}
