package com.alnora.yndl.total.network;

public interface ServerConnectionReturn2 {
        void ServerConnectionReturn2(Object object);
}
