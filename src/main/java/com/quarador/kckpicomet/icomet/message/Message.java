package com.quarador.kckpicomet.icomet.message;

/**
 * One line of the comet stream as MessageInputStream parses it:
 * {"type":"data","cname":"...","seq":"...","content":"..."}. type is "data" for a pushed
 * message (content is its text), "noop" for a keep-alive, "next_seq" to move the sequence on,
 * and "401"/"429" when the server refuses the channel.
 */
public class Message {
    public String type;
    public String cname;
    public String seq;
    public String content;

    @Override
    public String toString() {
        return "Message{type=" + type + ", cname=" + cname + ", seq=" + seq + ", content=" + content + "}";
    }
}
