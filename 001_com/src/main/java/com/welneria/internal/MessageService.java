package com.welneria.internal;

public class MessageService {
}
