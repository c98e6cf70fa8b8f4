package com.ixtalio.zikaipiao.activity

import androidx.appcompat.app.AppCompatActivity

class SettingActivity : AppCompatActivity()
