/* Stand-in for Agora's RTM SDK, which no registry serves: see README, "Stand-ins". */
package io.agora.rtm;

public interface RtmMessage {
    String getText();
}
