package com.evlenix.withu.model;

parcelable BridgeCallbackModel;
