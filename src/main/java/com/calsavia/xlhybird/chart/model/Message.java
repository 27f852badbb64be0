package com.calsavia.xlhybird.chart.model;

/**
 * A chat message of the room, as MessageManager adds it.
 */
public class Message {
}
