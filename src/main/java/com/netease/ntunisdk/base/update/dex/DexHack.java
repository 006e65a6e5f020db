package com.netease.ntunisdk.base.update.dex;

/**
 * Its class loader is the parent of every patch's loader.
 */
class DexHack {
}
