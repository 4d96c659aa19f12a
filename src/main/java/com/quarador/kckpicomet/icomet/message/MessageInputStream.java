/*
 * Reads newline-terminated UTF-8 text from a stream and turns each line into a Message using Gson.
 * The stream is wrapped in a buffer, and each line's bytes collect in the shared
 * ByteArrayOutputStream. That buffer is emptied once a line is complete. readMessage uses read,
 * which pulls one byte at a time. read2 reads in 1024-byte chunks and keeps any bytes after the
 * newline in the same buffer for its next call.
 */
package com.quarador.kckpicomet.icomet.message;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MessageInputStream {

    private InputStream   input;
    private BufferedInputStream reader;
    private int idx=0;

    /**
     * Holds the bytes of the line being built; its 4096-byte initial size only sets the starting
     * capacity, and it grows for longer lines.
     */
    private ByteArrayOutputStream out=null;

    private Gson gson;
    public MessageInputStream(InputStream input) {
        this.input = input;
        this.reader = new BufferedInputStream(this.input);
        this.out=new ByteArrayOutputStream(4096);


        this.gson=new Gson();
    }

    private String read()  throws Exception{
        int cur=0;
        String result;
        // Bytes are copied until '\n', and the newline itself is never stored; for "{}\n" the
        // buffer ends up holding only "{}".
        while((cur=reader.read()) != '\n'){
            //流已结束
            if(cur==-1)
                return null;
            out.write(cur);
        }
        try {
            result= new String(out.toByteArray(),"UTF-8");
        }finally {
            // The reset is in finally, so the next line starts with an empty buffer even if
            // decoding throws.
            out.reset();
        }
        return result;
    }

    /**
     * Example: with "ab" sent first and "\ncd" sent later, the first chunk has no newline and is
     * kept whole; in the next chunk the newline is at i=0, so "ab" is returned and "cd" stays
     * buffered as the start of the next line; any exception is swallowed and gives null.
     */
    private String read2() throws Exception{
        try {
            byte[] buf = new byte[1024];
            int len=0;
            byte[] bdata;
            while ((len=reader.read(buf)) != -1){
                //如果长度为0，尝试读取一个，这样保证了在一定量的数据读完遇到-1时能及时退出
                if(len==0){
                    int _i=reader.read();
                    if(_i==-1)
                        break;
                    len=1;
                    buf[0]=(byte)_i;
                }
                int i=0;
                for(i=0; i<len;i++){
                    if(buf[i]=='\n') {
                        out.write(buf,0,i);
                        bdata=out.toByteArray();
                        out.reset();
                        if(i!=len-1) {
                            //换行符之后的剩余数据存下来
                            out.write(buf, i + 1, len - i - 1);
                        }
                        return new String(bdata,"UTF-8");
                    }
                }
                //没有找到换行符数据都存下来
                out.write(buf,0,len);
            }
        }catch (Exception ex){}
        return null;
    }

    /**
     * Returns null at end of stream; otherwise the line must be one JSON object, and malformed
     * JSON makes Gson throw to the caller.
     */
    public Message readMessage()  throws Exception{
        Message msg=null;
        String jsonData=read();
        if(jsonData!=null)
            msg=gson.fromJson(jsonData,Message.class);

        return msg;
    }
}
