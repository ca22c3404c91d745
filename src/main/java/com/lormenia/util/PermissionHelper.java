package com.lormenia.util;

// Only the type of an unused field in LaunchActivity; nothing calls into it.
public class PermissionHelper {}
