package com.belsatia.collection.model;

/**
 * Table sysinfo: CPU and memory of a server (the mappers work on maps; this type names their rows)
 */
public class Sysinfo {
}
