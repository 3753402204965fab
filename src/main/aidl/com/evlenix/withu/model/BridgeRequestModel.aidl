package com.evlenix.withu.model;

parcelable BridgeRequestModel;
