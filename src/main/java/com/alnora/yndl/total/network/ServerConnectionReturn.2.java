package com.alnora.yndl.total.network;

public interface ServerConnectionReturn {
        void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
