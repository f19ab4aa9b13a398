package com.garvolix.app.data.model
