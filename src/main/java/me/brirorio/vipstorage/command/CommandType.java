/*
 * Marks whether a subcommand is for operators or for players.
 */
package me.brirorio.vipstorage.command;

/**
 * 子指令执行权限的枚举类
 *
 */
public enum CommandType {
    OP, PLAYER
}
