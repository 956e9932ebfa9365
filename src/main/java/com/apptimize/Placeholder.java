package com.apptimize;

class Placeholder {}
