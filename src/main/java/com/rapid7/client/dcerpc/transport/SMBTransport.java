/*
 * Carries RPC bytes over an SMB2 named pipe, taking the dialect, session, tree and file ids from
 * the NamedPipe for every request. transact sends a request and gets the reply in one pipe
 * transceive ioctl. write only sends bytes, and read pulls the next chunk off the pipe. Each call
 * copies data into a buffer the caller supplies and returns the byte count.
 */
package com.rapid7.client.dcerpc.transport;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.messages.SMB2IoctlRequest;
import com.hierynomus.mssmb2.messages.SMB2IoctlResponse;
import com.hierynomus.mssmb2.messages.SMB2WriteRequest;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.hierynomus.smbj.io.ArrayByteChunkProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.rapid7.helper.smbj.share.NamedPipe;

public class SMBTransport extends RPCTransport {
  private final NamedPipe namedPipe;
  public SMBTransport(NamedPipe namedPipe) {
    this.namedPipe = namedPipe;
  }

  @Override
  public int transact(byte[] in, byte[] out) throws IOException {
    SMB2IoctlResponse response = (SMB2IoctlResponse) namedPipe.sendReceive(
        new SMB2IoctlRequest(
            namedPipe.dialect,
            namedPipe.sessionId,
            namedPipe.share.getTreeConnect().getTreeId(),
            0x0011C017L, // FSCTL_PIPE_TRANSCEIVE
            namedPipe.fileId,
            new ArrayByteChunkProvider(in, 0, in.length, 0),
            true,
            namedPipe.transactBufferSize
        ),
        NamedPipe.transactStatusHandler
    );

    ByteArrayOutputStream source = new ByteArrayOutputStream(4096);
    byte[] buffer = response.getOutputBuffer();
    try {
      source.write(buffer);
    } catch (IOException e) {
      throw new SMBRuntimeException(e);
    }
    // STATUS_BUFFER_OVERFLOW means the reply did not fit the ioctl output, so one further pipe
    // read is appended; for example, 1024 ioctl bytes plus a 300-byte read give 1324.
    if (NtStatus.valueOf(response.getHeader().getStatusCode()).equals(NtStatus.STATUS_BUFFER_OVERFLOW)) {
      source.write(namedPipe.read());
    }

    byte[] response_buffer = source.toByteArray();
    // out must hold the whole reply, or System.arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(response_buffer, 0, out, 0, response_buffer.length);
    return response_buffer.length;
  }

  @Override
  public void write(byte[] buffer) {
    // The status handler judges the reply; the response object is dropped and nothing is returned.
    namedPipe.sendReceive(
        new SMB2WriteRequest(
            namedPipe.dialect,
            namedPipe.fileId,
            namedPipe.sessionId,
            namedPipe.share.getTreeConnect().getTreeId(),
            new ArrayByteChunkProvider(buffer, 0, buffer.length, 0),
            namedPipe.writeBufferSize
        ),
        NamedPipe.writeStatusHandler
    );
  }

  @Override
  public int read(byte[] buffer) {
    byte[] response = namedPipe.read();
    // As in transact, buffer must be at least as long as the chunk read.
    System.arraycopy(response, 0, buffer, 0, response.length);
    return response.length;
  }
}
